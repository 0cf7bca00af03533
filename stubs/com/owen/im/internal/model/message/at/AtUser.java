// Stand-in for the OIM IM client SDK: one user mentioned in a text message (equal by id).
package com.owen.im.internal.model.message.at;

import java.io.Serializable;
import java.util.Objects;

public class AtUser implements Serializable {
    private String id;
    private String name;

    public AtUser(String id) {
        this.id = id;
    }

    public AtUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof AtUser && Objects.equals(id, ((AtUser) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
