/*
 * A plain data holder with a boolean flag, a list of Template2PlacementModel entries and an int,
 * each read and written through getters and setters that do no checking or copying.
 */
package com.miui.global.packageinstaller.Ad.model;

import java.util.List;

public class ParseDataModel {

  private boolean enableABTest;

  private List<Template2PlacementModel> template2placementModel;
  protected int templateBackup;

  public ParseDataModel() {
  }

  /**
   * Returns the stored list itself, so changes a caller makes to it also change this model; it is
   * null until the setter is called.
   */
  public List<Template2PlacementModel> getTemplate2placementModel() {
    return this.template2placementModel;
  }

  public int getTemplateBackup() {
    return this.templateBackup;
  }

  public boolean isEnableABTest() {
    return this.enableABTest;
  }

  public void setEnableABTest(boolean enableABTest) {
    this.enableABTest = enableABTest;
  }

  public void setTemplate2placementModel(List<Template2PlacementModel> template2placementModel) {
    this.template2placementModel = template2placementModel;
  }

  public void setTemplateBackup(int templateBackup) {
    this.templateBackup = templateBackup;
  }
}
