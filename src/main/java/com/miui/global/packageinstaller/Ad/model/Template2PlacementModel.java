/*
 * Maps one template number to the placement ids that use it; createView takes the template of the
 * last entry whose list holds the current place id.
 */
package com.miui.global.packageinstaller.Ad.model;

import java.util.List;

public class Template2PlacementModel {
    private int template;
    private List<String> placement;

    public List<String> getPlacement() {
        return placement;
    }

    public int getTemplate() {
        return template;
    }

    public void setPlacement(List<String> placement) {
        this.placement = placement;
    }

    public void setTemplate(int template) {
        this.template = template;
    }
}
