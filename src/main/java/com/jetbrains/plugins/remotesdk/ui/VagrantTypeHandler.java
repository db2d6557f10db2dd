/*
 * Links the Vagrant radio button and panel to the TypeHandler machinery of CreateRemoteSdkForm.
 * Unlike the SSH handler, a successful validation here does fill credentialsRef, because the
 * Vagrant credentials form sets it. The form's myVagrantCredentialsForm must exist before either
 * method is called.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.components.JBRadioButton;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;

import java.awt.Component;

import javax.swing.JComponent;

class VagrantTypeHandler extends CreateRemoteSdkForm.TypeHandler {
    final CreateRemoteSdkForm myForm;

    VagrantTypeHandler(CreateRemoteSdkForm form, JBRadioButton radio, Component panel, JComponent preferredFocusedComponent, String id) {
        super(radio, panel, preferredFocusedComponent, id);
        myForm = form;
    }

    public void onSelected() {
        // The folder is pre-filled here only while its field is still empty.
        myForm.myVagrantCredentialsForm.onSelected();
    }

    /**
     * Both selection and validation go to the Vagrant credentials form, which receives
     * credentialsRef and the progress flag unchanged.
     */
    public ValidationInfo validate(Ref<FileTransferConfig> credentialsRef, boolean showProgress) {
        return myForm.myVagrantCredentialsForm.validate(credentialsRef, showProgress);
    }
}
