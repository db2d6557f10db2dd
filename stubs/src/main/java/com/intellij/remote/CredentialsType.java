// Stand-in for the host IDE's CredentialsType: the kind of connection a remote SDK uses.
package com.intellij.remote;

public class CredentialsType {
}
