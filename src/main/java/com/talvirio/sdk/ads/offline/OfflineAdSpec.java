/*
 * Describes one requested offline ad slot by its size, an integer type and a name, as a plain
 * holder with accessors and no validation.
 */
package com.talvirio.sdk.ads.offline;

import com.talvirio.sdk.export.entity.AdSize;

public class OfflineAdSpec {
    private AdSize size;
    /**
     * A raw int with no constants or range check here.
     */
    private int type;
    private String name;

    public AdSize getSize() {
        return size;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setSize(AdSize size) {
        this.size = size;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
