package com.miui.global.packageinstaller.Ad.model;

import java.io.Serializable;

/**
 * The data every ad model carries: its type, its data id and the layout it is shown with.
 */
public abstract class BaseModel implements Serializable {
    public abstract String getType();

    public abstract void setType(String type);

    public abstract String getDataId();

    public abstract int getLayoutId();
}
