/*
 * One material entry of a lesson update, filled by Gson.
 */
package me.evtatia.app.model.local;

import java.io.Serializable;

public class UpdateMaterialInfo implements Serializable {
    public int ResType;
    public int ResId;
    public String filePath;
}
