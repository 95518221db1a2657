package app.scheduling;

import java.util.concurrent.Callable;

import schedulers.SchedulerFactory;

import reactive.Scheduler;

/**
 * Holds five shared schedulers. Each passes through SchedulerHooks when created, and the getters
 * apply hooks again.
 */
public final class SchedulerProvider {

    static final Scheduler firstScheduler = hooks.SchedulerHooks.initFirstScheduler(new FirstSchedulerSupplier());
    static final Scheduler secondScheduler = hooks.SchedulerHooks.initSecondScheduler(new SecondSchedulerSupplier());
    static final Scheduler thirdScheduler = hooks.SchedulerHooks.initThirdScheduler(new ThirdSchedulerSupplier());
    /**
     * Unlike the others, this one comes straight from SchedulerFactory without a hook.
     */
    static final Scheduler fourthScheduler = SchedulerFactory.getInstance();
    static final Scheduler fifthScheduler = hooks.SchedulerHooks.initFifthScheduler(new FifthSchedulerSupplier());

    public static Scheduler getThirdScheduler() {
        // The hook runs on every call, so the result may differ from the stored field.
        return hooks.SchedulerHooks.onThirdScheduler(thirdScheduler);
    }

    public static Scheduler getFirstScheduler() {
        return hooks.SchedulerHooks.onFirstScheduler(firstScheduler);
    }

    // Holders create each scheduler lazily on first access
    static final class FirstSchedulerHolder {
        static final Scheduler scheduler = new schedulers.SingleScheduler();
    }

    static final class SecondSchedulerHolder {
        static final Scheduler scheduler = new schedulers.IoScheduler();
    }

    /**
     * Each supplier touches its holder only inside call(), so that holder class is loaded only
     * when call() runs.
     */
    static final class SecondSchedulerSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SecondSchedulerHolder.scheduler;
        }
    }

    static final class ThirdSchedulerHolder {
        static final Scheduler scheduler = new schedulers.ComputationScheduler();
    }

    static final class FirstSchedulerSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return FirstSchedulerHolder.scheduler;
        }
    }

    static final class FifthSchedulerHolder {
        static final Scheduler scheduler = new schedulers.TrampolineScheduler();
    }

    static final class ThirdSchedulerSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return ThirdSchedulerHolder.scheduler;
        }
    }

    static final class FifthSchedulerSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return FifthSchedulerHolder.scheduler;
        }
    }
}
