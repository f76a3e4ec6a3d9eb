/*
 * Stand-in for the Big Fish SDK's NSNotificationCenter. A posted notification is delivered, on
 * the posting thread and in the order of registration, to every observer registered for its
 * name, by calling the observer's public method of the registered name with the notification.
 */
package com.bigfishgames.bfglib;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class NSNotificationCenter {
    private static NSNotificationCenter sDefaultCenter;

    private final List<Registration> mRegistrations = new ArrayList<>();

    private static class Registration {
        final Object observer;
        final String methodName;
        final String notificationName;
        final Object object;

        Registration(Object observer, String methodName, String notificationName, Object object) {
            this.observer = observer;
            this.methodName = methodName;
            this.notificationName = notificationName;
            this.object = object;
        }
    }

    public static void initialize() {
        if (sDefaultCenter == null) {
            sDefaultCenter = new NSNotificationCenter();
        }
    }

    public static NSNotificationCenter defaultCenter() {
        return sDefaultCenter;
    }

    /** With a non-null object, only notifications posted with that object are delivered. */
    public synchronized void addObserver(Object observer, String methodName, String notificationName, Object object) {
        mRegistrations.add(new Registration(observer, methodName, notificationName, object));
    }

    public synchronized void removeObserver(Object observer) {
        mRegistrations.removeIf(registration -> registration.observer == observer);
    }

    public void postNotificationName(String notificationName, Object object) {
        NSNotification notification = new NSNotification(object);
        List<Registration> registrations;
        synchronized (this) {
            registrations = new ArrayList<>(mRegistrations);
        }
        for (Registration registration : registrations) {
            if (registration.notificationName.equals(notificationName)
                    && (registration.object == null || registration.object == object)) {
                deliver(registration, notification);
            }
        }
    }

    private static void deliver(Registration registration, NSNotification notification) {
        try {
            registration.observer.getClass().getMethod(registration.methodName, NSNotification.class)
                    .invoke(registration.observer, notification);
        } catch (InvocationTargetException e) {
            throw new RuntimeException(e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No public method " + registration.methodName + "(NSNotification)", e);
        }
    }
}
