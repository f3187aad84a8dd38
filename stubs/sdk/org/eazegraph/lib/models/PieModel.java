// Stand-in for the EazeGraph pie slice model (org.eazegraph.lib.models.PieModel).
package org.eazegraph.lib.models;

public class PieModel {

    private final float value;
    private final int color;

    /**
     * The legend label is dropped, unlike EazeGraph's model.
     */
    public PieModel(String legendLabel, float value, int color) {
        this.value = value;
        this.color = color;
    }

    public float getValue() {
        return value;
    }

    public int getColor() {
        return color;
    }
}
