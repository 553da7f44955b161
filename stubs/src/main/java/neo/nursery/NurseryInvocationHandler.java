// Stand-in for the content engine's API: the handler behind a proxied bus component, passing calls to the component.
package neo.nursery;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class NurseryInvocationHandler implements InvocationHandler {
    private final Object mComponent;

    public NurseryInvocationHandler(Object pComponent) {
        mComponent = pComponent;
    }

    public Object getComponent() {
        return mComponent;
    }

    public Object invoke(Object pProxy, Method pMethod, Object[] pArgs) throws Throwable {
        try {
            return pMethod.invoke(mComponent, pArgs);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
