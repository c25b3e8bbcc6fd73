/*
 * Holds a brand's name and image for wallet entries.
 */
package drataren.workmates.wallet.model;

import java.io.Serializable;

public class WalletBrand implements Serializable {
    public String name;
    public String image;
}
