/*
 * Describes a reward brand with its name, image and rewards. Its entity id is the name, and setId
 * ignores its argument, so the id changes only through name.
 */
package drataren.workmates.wallet.model;

import java.io.Serializable;
import java.util.List;

import drataren.workmates.shared.model.EntityBase;

public class RewardBrand extends EntityBase<String> implements Serializable {
    @Override
    public String getId() {
        return name;
    }

    @Override
    public void setId(String id) {

    }

    public String name;
    public String imageUrl;
    public List<Reward> rewards;
}
