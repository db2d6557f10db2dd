/*
 * Plugs the deployment server choice into the remote SDK form. Selecting it re-anchors the
 * interpreter label and tells the deployment form. Validating it first asks the deployment form,
 * then replaces the typed SSH login with the server's own.
 */
package com.jetbrains.plugins.remotesdk.ui;

import com.intellij.openapi.ui.ValidationInfo;
import com.intellij.openapi.util.Ref;
import com.intellij.ui.components.JBRadioButton;
import com.jetbrains.plugins.webDeployment.config.FileTransferConfig;

import java.awt.Component;

import javax.swing.JComponent;

class DeploymentTypeHandler extends CreateRemoteSdkForm.TypeHandler {
    /**
     * Gives access to the form's package-private interpreter label and deployment form.
     */
    final CreateRemoteSdkForm myForm;

    DeploymentTypeHandler(CreateRemoteSdkForm form, JBRadioButton radio, Component panel, JComponent preferredFocusedComponent, String id) {
        super(radio, panel, preferredFocusedComponent, id);
        myForm = form;
    }

    public void onSelected() {
        // Aligns the interpreter path label with the deployment form's label before notifying that
        // form.
        myForm.myInterpreterPathLabel.setAnchor(myForm.myDeploymentForm.getNavigatableLabel());
        myForm.myDeploymentForm.deploymentSelected();
    }

    /**
     * On success the deployment's SSH credentials are stored in credentialsRef as a
     * FileTransferConfig. On failure credentialsRef is left untouched.
     */
    public ValidationInfo validate(Ref<FileTransferConfig> credentialsRef, boolean showProgress) {
        // The deployment form's own check decides, and its error is returned unchanged.
        ValidationInfo error = myForm.myDeploymentForm.validate();
        if (error != null) {
            return error;
        }
        // The server's SSH login is wrapped as an SFTP FileTransferConfig, the same way
        // getEditorCredentialsAsFileTransferConfig wraps the typed fields.
        credentialsRef.set(CreateRemoteSdkForm.credentialsAsFileTransferConfig(myForm.myDeploymentForm.getDeploymentCredentials().getSshCredentials()));
        return null;
    }
}
