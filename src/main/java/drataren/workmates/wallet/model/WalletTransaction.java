package drataren.workmates.wallet.model;

import java.util.Date;

import drataren.workmates.people.models.People;
import drataren.workmates.shared.model.EntityBase;
import drataren.workmates.wallet.model.constant.TransactionPointType;
import drataren.workmates.wallet.model.constant.TransactionType;

/**
 * One wallet movement. associatedEmployee is the other person of a kudos or transfer, brand the
 * gift card brand.
 */
public class WalletTransaction extends EntityBase<String> {
    private String id;
    public TransactionType type;
    public int points;
    public TransactionPointType pointsTransactionType;
    public Date updatedOn;
    public People associatedEmployee;
    public String brand;

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }
}
