package drataren.workmates.wallet.model;

import java.io.Serializable;

import drataren.workmates.shared.model.EntityBase;

/**
 * One amount of a gift card brand: a fixed price, or a range when minPrice and maxPrice are set.
 */
public class Reward extends EntityBase<String> implements Serializable {
    private String id;
    public String name;
    public int price;
    public int minPrice;
    public int maxPrice;
    public boolean available;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
