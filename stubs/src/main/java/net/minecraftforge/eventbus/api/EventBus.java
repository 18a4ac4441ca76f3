// Stand-in for Forge's event bus: a plain list of listeners.
package net.minecraftforge.eventbus.api;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class EventBus implements IEventBus {
    private record Listener(Class<?> type, Consumer<Event> consumer) {}

    private final List<Listener> listeners = new ArrayList<>();

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Consumer<T> listener) {
        listeners.add(new Listener(null, (Consumer<Event>) listener));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends Event> void addListener(Class<T> eventType, Consumer<T> listener) {
        listeners.add(new Listener(eventType, (Consumer<Event>) listener));
    }

    @Override
    public void post(Event event) {
        for (Listener l : List.copyOf(listeners)) {
            if (l.type() != null) {
                if (l.type().isInstance(event)) l.consumer().accept(event);
                continue;
            }
            // A listener given without its type takes the events its parameter accepts; the
            // lambda's own cast tells the others apart.
            try {
                l.consumer().accept(event);
            } catch (ClassCastException e) {
                if (e.getMessage() == null || !e.getMessage().startsWith("class " + event.getClass().getName() + " cannot be cast")) throw e;
            }
        }
    }
}
