/*
 * Forwards every action of a type radio button to the shared CreateRemoteSdkForm, so one instance
 * can serve all the radios.
 */
package com.jetbrains.plugins.remotesdk.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TypeRadioListener implements ActionListener {
    final CreateRemoteSdkForm myForm;

    TypeRadioListener(CreateRemoteSdkForm form) {
        myForm = form;
    }

    /**
     * Every action event calls radioSelected with true, and the event itself is ignored.
     */
    public void actionPerformed(ActionEvent e) {
        myForm.radioSelected(true);
    }
}
