// Stand-in for the host class net.minecraftforge.fml.common.eventhandler.EventBus: holds only the members this mod calls.
// Registering an object subscribes its instance @SubscribeEvent methods; registering a Class subscribes its static ones.
package net.minecraftforge.fml.common.eventhandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Forge's event bus imitated with one flat listener list. Each post copies the list, sorts it by
 * priority and calls the listeners whose parameter type, cancel state and generic type fit. A
 * handler's checked exception comes back wrapped in a RuntimeException.
 */
public class EventBus {
    private static final class Listener {
        final Object target;
        final Method method;
        final Class<?> eventType;
        final Type genericArg;
        final SubscribeEvent info;

        Listener(Object target, Method method) {
            this.target = target;
            this.method = method;
            this.eventType = method.getParameterTypes()[0];
            Type p = method.getGenericParameterTypes()[0];
            this.genericArg = p instanceof ParameterizedType ? ((ParameterizedType) p).getActualTypeArguments()[0] : null;
            this.info = method.getAnnotation(SubscribeEvent.class);
        }

        boolean accepts(Event event) {
            if (!eventType.isInstance(event)) return false;
            if (event.isCanceled() && !info.receiveCanceled()) return false;
            if (genericArg instanceof Class && event instanceof GenericEvent) return genericArg == ((GenericEvent<?>) event).getGenericType();
            return true;
        }
    }

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final List<Object> registered = new CopyOnWriteArrayList<>();

    public void register(Object target) {
        if (registered.contains(target)) return;
        registered.add(target);
        boolean isClass = target instanceof Class;
        Class<?> type = isClass ? (Class<?>) target : target.getClass();
        List<Listener> found = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            // Handlers are found with getDeclaredMethods and setAccessible, so private ones fire
            // here. Forge's bus takes only public methods, so such a handler stays silent in the
            // game.
            for (Method m : c.getDeclaredMethods()) {
                if (!m.isAnnotationPresent(SubscribeEvent.class)) continue;
                if (Modifier.isStatic(m.getModifiers()) != isClass) continue;
                if (m.getParameterCount() != 1 || !Event.class.isAssignableFrom(m.getParameterTypes()[0]))
                    throw new IllegalArgumentException("Method " + m + " has @SubscribeEvent annotation but requires " + m.getParameterCount() + " arguments. Event handler methods must require a single argument of an Event subtype.");
                m.setAccessible(true);
                found.add(new Listener(isClass ? null : target, m));
            }
            if (isClass) break;
        }
        listeners.addAll(found);
    }

    public void unregister(Object target) {
        registered.remove(target);
        listeners.removeIf(l -> l.target == target || target instanceof Class && l.target == null && l.method.getDeclaringClass() == target);
    }

    /** Calls every listener that takes the event, by priority; returns whether the event ended cancelled. */
    public boolean post(Event event) {
        List<Listener> sorted = new ArrayList<>(listeners);
        sorted.sort(Comparator.comparing(l -> l.info.priority()));
        for (Listener l : sorted) {
            if (!l.accepts(event)) continue;
            try {
                l.method.invoke(l.target, event);
            } catch (InvocationTargetException e) {
                Throwable cause = e.getCause();
                if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                if (cause instanceof Error) throw (Error) cause;
                throw new RuntimeException(cause);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return event.isCancelable() && event.isCanceled();
    }

    /** The objects and classes registered so far, in order. */
    public List<Object> registered() { return new ArrayList<>(registered); }
}
