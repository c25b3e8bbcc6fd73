/*
 * Describes a kudos entry in the wallet with its badge, group, message and post. Its entity id is
 * postId, which setId does not change.
 */
package drataren.workmates.wallet.model;

import drataren.workmates.kudos.models.KudosBadge;
import drataren.workmates.shared.model.EntityBase;

public class WalletKudos extends EntityBase<String> {
    public KudosBadge badge;
    public String groupId;
    public String message;
    public String postId;

    @Override
    public String getId() {
        return postId;
    }

    @Override
    public void setId(String id) {

    }
}
