/*
 * Serializable counter pair with a label and a name.
 */
package com.norreza.kubeijie.android.model;

import java.io.Serializable;

public class Stat implements Serializable {
    private int count = 0;
    private int total = 0;
    private String label;
    private String name;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Non-positive values are ignored, so count starts at 0 and cannot be reset to 0 once
        // positive; setCount(5) then setCount(0) leaves 5, and setTotal works the same way.
        if (count > 0)
            this.count = count;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        if (total > 0)
            this.total = total;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

}
