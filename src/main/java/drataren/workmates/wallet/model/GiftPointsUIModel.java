/*
 * Holds the employee and point amount chosen for a gift, plus free text. The single-field setters
 * for employee and points call Anvil.render() to redraw views, while setPointsModel and
 * setTextContent only store values.
 */
package drataren.workmates.wallet.model;

import drataren.workmates.people.models.People;

import trikita.anvil.Anvil;

public class GiftPointsUIModel {
    private People _selectedEmployee;
    private int _selectedPoints;
    private String _txtContent;
    private int _maxPoints;

    /**
     * Sets both values without triggering a render, so a caller that needs the views refreshed has
     * to render afterward.
     */
    public void setPointsModel(People selectedEmployee, int points) {
        _selectedEmployee = selectedEmployee;
        _selectedPoints = points;
    }

    public void setSelectedEmployee(People selectedEmployee) {
        _selectedEmployee = selectedEmployee;
        Anvil.render();
    }

    public void setSelectedPoints(int selectedPoints) {
        _selectedPoints = selectedPoints;
        Anvil.render();
    }

    public void setTextContent(String text) {
        _txtContent = text;
    }

    public People getSelectedEmployee() {
        return _selectedEmployee;
    }

    public int getSelectedPoints() {
        return _selectedPoints;
    }

    public String getTextContent() {
        return _txtContent;
    }
}
