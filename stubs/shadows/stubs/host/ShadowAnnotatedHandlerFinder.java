package stubs.host;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host stand-in for otto's handler scan under Robolectric: Robolectric keeps each instrumented
 * method's body in a private "$$robo$$" copy that carries the same annotations, which otto's
 * scan would reject as a non-public @Subscribe method. This scan is otto's, minus those copies.
 */
@Implements(className = "com.squareup.otto.AnnotatedHandlerFinder")
public class ShadowAnnotatedHandlerFinder {

    @Implementation
    protected static void loadAnnotatedMethods(Class<?> listenerClass, Map<Class<?>, Method> producerMethods,
                                               Map<Class<?>, Set<Method>> subscriberMethods) {
        for (Method method : listenerClass.getDeclaredMethods()) {
            if (method.isBridge() || method.getName().startsWith("$$robo$$")) continue;
            Class<?>[] params = method.getParameterTypes();
            if (method.isAnnotationPresent(Subscribe.class)) {
                if (params.length != 1 || (method.getModifiers() & Modifier.PUBLIC) == 0 || params[0].isInterface()) {
                    throw new IllegalArgumentException("Method " + method + " is not a valid @Subscribe method");
                }
                Set<Method> methods = subscriberMethods.get(params[0]);
                if (methods == null) subscriberMethods.put(params[0], methods = new HashSet<>());
                methods.add(method);
            } else if (method.isAnnotationPresent(Produce.class)) {
                if (params.length != 0 || method.getReturnType() == Void.TYPE || (method.getModifiers() & Modifier.PUBLIC) == 0
                        || producerMethods.containsKey(method.getReturnType())) {
                    throw new IllegalArgumentException("Method " + method + " is not a valid @Produce method");
                }
                producerMethods.put(method.getReturnType(), method);
            }
        }
        cache("PRODUCERS_CACHE").put(listenerClass, producerMethods);
        cache("SUBSCRIBERS_CACHE").put(listenerClass, subscriberMethods);
    }

    @SuppressWarnings("unchecked")
    private static ConcurrentMap<Class<?>, Object> cache(String name) {
        try {
            Field field = Class.forName("com.squareup.otto.AnnotatedHandlerFinder").getDeclaredField(name);
            field.setAccessible(true);
            return (ConcurrentMap<Class<?>, Object>) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
