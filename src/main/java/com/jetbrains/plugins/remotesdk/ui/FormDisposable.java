/*
 * Is registered under the form's parent disposable, so disposing the parent sets the form's
 * disposed flag, which produceCredentials checks.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.Disposable;

class FormDisposable implements Disposable {
    final CreateRemoteSdkForm myForm;

    FormDisposable(CreateRemoteSdkForm form) {
        myForm = form;
    }

    /**
     * Only sets the form's disposed flag; nothing else is released here.
     */
    public void dispose() {
        myForm.myDisposed = true;
    }
}
