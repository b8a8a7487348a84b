package com.valvatia.builders.webapp.methods;

import com.valvatia.webapp.Variables;
import com.valvatia.webapp.WebAppAccess;
import com.valvatia.webapp.util.WebAppModelStateManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Set;

/**
 * Enhanced state manager which includes ModelContainer variables explicitly in the
 * saved model data, so that they can be restored into their containing model.
 */
public class ModelContainerStateManager extends WebAppModelStateManager
{
    protected void saveModelData(Set set, WebAppAccess instanceData) {
        // retain the default behavior of the state manager
        super.saveModelData(set, instanceData);

        // In addition, save any ModelContainer instances present in the variable
        // context as a Restorable.
        Variables vars = instanceData.getVariables();
        // Every variable holding a ModelContainer gets its own descriptor, added alongside the
        // data saved by the default behavior.
        Iterator iter = vars.getIterator();
        while (iter.hasNext()) {
            String key = (String) iter.next();
            Object value = vars.getObject(key);

            if (key != null && (value instanceof ModelContainer)) {
                ModelContainer mc = (ModelContainer) value;
                ModelContainerDescriptor descriptor =
                    new ModelContainerDescriptor(instanceData, key, mc);
                set.add(descriptor);
            }
        }
    }

    // internal helper class used to represent ModelContainer instances
    public class ModelContainerDescriptor implements Serializable, Restorable
    {
        /**
         * Transient, so this field is lost if the descriptor itself is serialized. Both restore
         * and equals need it set.
         */
        private transient WebAppAccess containingModel;   // local to parent's instance data
        private String name;   // variable name
        private byte[] data;   // serialized MC instance

        public ModelContainerDescriptor(WebAppAccess parent, String name,
                                        ModelContainer value) {
            // need to store the container model instance so we can restore it to
            // the correct WAA.
            this.containingModel = parent;
            this.name = name;

            // serialize this model container to an in-memory byte array
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            try {
                ObjectOutputStream oos = new ObjectOutputStream(byteOut);
                oos.writeObject(value);
                oos.flush();
                byteOut.close();
            } catch (IOException ioe) {
                // On a write failure, data keeps whatever bytes were written. restore then gets
                // null from getObjectValue and leaves the variable untouched.
                ioe.printStackTrace();
            }
            data = byteOut.toByteArray();
        }

        public void restore() {
            if (data == null) {
                return;
            }

            // add the model container instance back to the local variable context
            Variables vars = containingModel.getVariables();

            // Each restore deserializes a new copy, so the restored container is a separate object
            // from the one saved.
            Object mc = getObjectValue();
            if (mc != null) {
                vars.setObject(name, mc);
            }
        }

        private Object getObjectValue() {
            try {
                ByteArrayInputStream bs = new ByteArrayInputStream(data);
                ObjectInputStream ois = new ObjectInputStream(bs);
                Object o = ois.readObject();
                bs.close();
                return o;
            } catch (Exception ioe) {
                ioe.printStackTrace();
            }
            return null;
        }

        public boolean equals(Object o) {
            if (!(o instanceof ModelContainerDescriptor))
                return false;

            ModelContainerDescriptor mcd = (ModelContainerDescriptor) o;

            // The other descriptor's containingModel must be non-null.
            if (!mcd.containingModel.equals(containingModel))
                return false;

            if (!mcd.name.equals(name))
                return false;

            if (!Arrays.equals(mcd.data, data))
                return false;

            return true;
        }

        public int hashCode() {
            // The hash is the model's hash plus the sum of the signed data bytes, e.g. bytes {1,
            // -2} add -1. The name is left out, which stays consistent with equals.
            int sum = containingModel.hashCode();
            if (data != null) {
                for (int n = 0; n < data.length; n++)
                    sum += data[n];
            }
            return sum;
        }

        public String toString() {
            String c = "null";
            // The data is deserialized again on every call.
            ModelContainer mc = (ModelContainer) getObjectValue();
            if (mc != null) {
                c = mc.getModelName();
            }
            return "[ModelContainer: name = " + name + ", " + c + "]";
        }
    }

}
