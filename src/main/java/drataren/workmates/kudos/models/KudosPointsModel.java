/*
 * Holds one integer point value for a seekbar point holder.
 */
package drataren.workmates.kudos.models;

import drataren.workmates.shared.ui.seekbar.KudosPointHolder;

public class KudosPointsModel implements KudosPointHolder {

    int points;

    @Override
    public int getPoint() {
        return points;
    }

    @Override
    public void setPoint(int point) {
        this.points = point;
    }
}
