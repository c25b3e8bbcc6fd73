/*
 * Holds a selected employee, a point amount and its upper limit for a point selector through
 * KudosPointHolder. It also keeps a flag marking whether the selection came back as a result.
 */
package drataren.workmates.wallet.model;

import drataren.workmates.people.models.People;
import drataren.workmates.shared.ui.seekbar.KudosPointHolder;

import trikita.anvil.Anvil;

public class SelectPointsUIModel implements KudosPointHolder {
    private People _selectedEmployee;
    private int _selectedPoints;
    private int _maxPoints;
    private boolean _fromResult;

    public void setFromResult(boolean isFromResult) {
        _fromResult = isFromResult;
    }

    public void setSelectedEmployee(People employee) {
        _selectedEmployee = employee;
    }

    /**
     * Only this setter calls Anvil.render(), so changing the limit redraws views, while setPoint
     * and setSelectedEmployee only store values.
     */
    public void setMaxPoints(int maxPoints) {
        _maxPoints = maxPoints;
        Anvil.render();
    }

    public boolean getFromResult() {
        return _fromResult;
    }

    public People getSelectedEmployee() {
        return _selectedEmployee;
    }

    public int getMaxPoints() {
        return _maxPoints;
    }

    @Override
    public int getPoint() {
        return _selectedPoints;
    }

    @Override
    public void setPoint(int points) {
        _selectedPoints = points;
    }
}
