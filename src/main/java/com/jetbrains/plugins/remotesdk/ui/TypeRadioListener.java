package com.jetbrains.plugins.remotesdk.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TypeRadioListener implements ActionListener {
    final /* synthetic */ CreateRemoteSdkForm this$0;

    TypeRadioListener(CreateRemoteSdkForm this$0) {
        this.this$0 = this$0;
    }

    /**
     * Every action event calls radioSelected with true, and the event itself is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        this.this$0.radioSelected(true);
    }
}
