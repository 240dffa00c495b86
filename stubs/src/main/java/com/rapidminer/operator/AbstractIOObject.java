// Stand-in for RapidMiner 5: the base of the IO objects, copied by serializing them.
package com.rapidminer.operator;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public abstract class AbstractIOObject implements IOObject {

    private static final long serialVersionUID = 1L;

    @Override
    public IOObject copy() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            return (IOObject) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new IllegalStateException("Cannot copy " + getClass().getName(), e);
        }
    }
}
