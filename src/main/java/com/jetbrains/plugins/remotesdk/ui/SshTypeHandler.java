/*
 * Handles the plain SSH choice of the remote SDK form. Selecting it calls back into the shared
 * CreateRemoteSdkForm, and validating it checks only the form's own SSH editor, interpreter path
 * and temp-files fields. All state lives in that form, so this handler keeps nothing of its own
 * except the form reference.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.components.JBRadioButton;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;

import java.awt.Component;

import javax.swing.JComponent;

class SshTypeHandler extends CreateRemoteSdkForm.TypeHandler {
    final CreateRemoteSdkForm myForm;

    /**
     * The radio, panel, focus component and id go to TypeHandler; the form is kept for the
     * callbacks below.
     */
    SshTypeHandler(CreateRemoteSdkForm form, JBRadioButton radio, Component panel, JComponent preferredFocusedComponent, String id) {
        super(radio, panel, preferredFocusedComponent, id);
        myForm = form;
    }

    public void onSelected() {
        myForm.plainSshSelected();
    }

    /**
     * Checks run in order and the first failure is returned: connection settings, then interpreter
     * path, then temp files path. credentialsRef is never filled here, even on success.
     */
    public ValidationInfo validate(Ref<FileTransferConfig> credentialsRef, boolean showProgress) {
        // The form checks the credentials it reads from its editor, and any non-null result ends
        // validation here.
        ValidationInfo error = myForm.validateConnection(myForm.getEditorCredentialsAsFileTransferConfig());
        if (error != null) {
            return error;
        } else if (StringUtil.isEmpty(getInterpreterPath())) {
            return new ValidationInfo(myForm.myBundleAccessor.message("remote.interpreter.unspecified.interpreter.path"), myForm.myInterpreterPathField);
        } else if (!myForm.myTempFilesPathVisible || !StringUtil.isEmpty(myForm.getTempFilesPath())) {
            return null;
        } else {
            return new ValidationInfo(myForm.myBundleAccessor.message("remote.interpreter.unspecified.temp.files.path"), myForm.myHelpersPathField);
        }
    }
}
