/*
 * Serializable wrapper whose constructor creates a new SignatureModel and stores the given user
 * signature string in it through setUserSignature.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;

import drataren.workmates.kotlin.share.model.SignatureModel;

public class SignatureData implements Serializable {
    public SignatureModel signature;

    public SignatureData(String userSignature) {
        signature = new SignatureModel();
        signature.setUserSignature(userSignature);
    }
}
