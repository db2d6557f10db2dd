package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.Disposable;

class FormDisposable implements Disposable {
    final /* synthetic */ CreateRemoteSdkForm this$0;

    FormDisposable(CreateRemoteSdkForm this$0) {
        this.this$0 = this$0;
    }

    /**
     * Only sets the form's disposed flag; nothing else is released here.
     */
    public void dispose() {
        this.this$0.myDisposed = true;
    }
}
