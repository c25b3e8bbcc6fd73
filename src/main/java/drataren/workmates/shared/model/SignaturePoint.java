/*
 * Serializable record of four float coordinates, an lx/ly pair and an mx/my pair, which the
 * constructor copies in unchanged.
 */
package drataren.workmates.shared.model;

import java.io.Serializable;

public class SignaturePoint implements Serializable {
    public float lx;
    public float ly;
    public float mx;
    public float my;

    public SignaturePoint(float lx, float ly, float mx, float my) {
        this.lx = lx;
        this.ly = ly;
        this.mx = mx;
        this.my = my;
    }
}
