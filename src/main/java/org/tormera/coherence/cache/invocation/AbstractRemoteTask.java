/*
 * Base for tasks run through a Coherence InvocationService. run calls the subclass's execute and
 * stores its return value, which getResult hands back. Named parameters added before sending
 * travel with the task in a map. writeExternal and readExternal encode the result and the
 * parameters by POF under the same indexes, so both sides stay in step.
 */
package org.tormera.coherence.cache.invocation;

import com.tangosol.io.pof.PofReader;
import com.tangosol.io.pof.PofWriter;
import com.tangosol.io.pof.PortableObject;
import com.tangosol.net.Invocable;
import com.tangosol.net.InvocationService;

import java.io.IOException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public abstract class AbstractRemoteTask<R> implements Invocable, PortableObject {

    private static final long serialVersionUID = -2605443704130754923L;

    /**
     * The ordinals 0 and 1 serve as the POF property indexes, so reordering these constants
     * changes the serialized form.
     */
    static enum PofIndex {
        RESULT,
        PARAMETERS
    }

    private static final Logger LOG = Logger.getLogger(AbstractRemoteTask.class);


    private R result;
    private Map<String, Serializable> parameters = new HashMap<String, Serializable>();

    public abstract R execute();

    public Object getResult() {
        return result;
    }

    public void init(InvocationService invocationService) {
        LOG.info(this +" initialized with " + invocationService.getInfo());
    }


    public void run() {
        // If execute throws, result keeps its earlier value, which is null for a new task.
        result = execute();
    }


    protected void addParameter(String name, Serializable value) {
        parameters.put(name, value);
    }

    @SuppressWarnings("unchecked")
    protected <P> P getParameter(String name) {
        // The cast is unchecked, so a wrong type surfaces as a ClassCastException where the caller
        // assigns it. An unknown name yields null.
        return (P) parameters.get(name);
    }


    public void readExternal(PofReader pofReader) throws IOException {
        result = pofReader.readObject(PofIndex.RESULT.ordinal());
        // readMap fills the map the field already holds.
        pofReader.readMap(PofIndex.PARAMETERS.ordinal(), parameters);

    }

    public void writeExternal(PofWriter pofWriter) throws IOException {
        pofWriter.writeObject(PofIndex.RESULT.ordinal(), result);
        pofWriter.writeMap(PofIndex.PARAMETERS.ordinal(), parameters);
    }
}
