// Stand-in for Forge 47: client setup; queued work runs on the main thread afterwards.
package net.minecraftforge.fml.event.lifecycle;

import net.minecraftforge.eventbus.api.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

public class FMLClientSetupEvent extends Event {
    private final List<Runnable> queued = new ArrayList<>();

    public CompletableFuture<Void> enqueueWork(Runnable work) {
        CompletableFuture<Void> done = new CompletableFuture<>();
        queued.add(() -> {
            work.run();
            done.complete(null);
        });
        return done;
    }

    /**
     * Work waits for this call; Forge runs it after setup.
     */
    public void runQueuedWork() {
        queued.forEach(Runnable::run);
        queued.clear();
    }
}
