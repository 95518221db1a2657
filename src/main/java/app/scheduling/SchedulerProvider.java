/*
 * Builds the schedulers when the class is first loaded. Each init call except the fourth runs its
 * Callable supplier, unless an init hook replaces it. The supplier reads its holder's static
 * field, so that is when the scheduler object is made. Only the third and first are exposed
 * publicly. Their getters apply the matching RxJavaPlugins hook on every call, so hooks set later
 * still take effect.
 */
package app.scheduling;

import java.util.concurrent.Callable;

import io.reactivex.internal.schedulers.TrampolineScheduler;

import io.reactivex.Scheduler;

/**
 * Holds five shared schedulers. Each passes through RxJavaPlugins when created, and the getters
 * apply hooks again.
 */
public final class SchedulerProvider {

    /**
     * Backed by a SingleScheduler, which runs work on one shared thread.
     */
    static final Scheduler firstScheduler = io.reactivex.plugins.RxJavaPlugins.initSingleScheduler(new FirstSchedulerSupplier());
    /**
     * The second and fifth have no getter; as package-private fields they are reachable only from
     * app.scheduling.
     */
    static final Scheduler secondScheduler = io.reactivex.plugins.RxJavaPlugins.initComputationScheduler(new SecondSchedulerSupplier());
    static final Scheduler thirdScheduler = io.reactivex.plugins.RxJavaPlugins.initIoScheduler(new ThirdSchedulerSupplier());
    /**
     * Unlike the others, this one comes straight from TrampolineScheduler without a hook.
     */
    static final Scheduler fourthScheduler = TrampolineScheduler.instance();
    static final Scheduler fifthScheduler = io.reactivex.plugins.RxJavaPlugins.initNewThreadScheduler(new FifthSchedulerSupplier());

    /**
     * Returns the IoScheduler after onIoScheduler, so any IO hook installed at the time of the
     * call replaces it.
     */
    public static Scheduler getThirdScheduler() {
        return io.reactivex.plugins.RxJavaPlugins.onIoScheduler(thirdScheduler);
    }

    /**
     * Returns the SingleScheduler after onSingleScheduler, so a single-scheduler hook can replace
     * it, for example in tests.
     */
    public static Scheduler getFirstScheduler() {
        return io.reactivex.plugins.RxJavaPlugins.onSingleScheduler(firstScheduler);
    }

    // Holders create each scheduler lazily on first access
    static final class FirstSchedulerHolder {
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.SingleScheduler();
    }

    static final class SecondSchedulerHolder {
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.ComputationScheduler();
    }

    /**
     * Passed as a Callable rather than an instance, so that an init hook can decide whether the
     * ComputationScheduler is created at all.
     */
    static final class SecondSchedulerSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return SecondSchedulerHolder.scheduler;
        }
    }

    static final class ThirdSchedulerHolder {
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.IoScheduler();
    }

    static final class FirstSchedulerSupplier implements Callable<Scheduler> {
        @Override
        public Scheduler call() {
            return FirstSchedulerHolder.scheduler;
        }
    }

    static final class FifthSchedulerHolder {
        static final Scheduler scheduler = new io.reactivex.internal.schedulers.NewThreadScheduler();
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
