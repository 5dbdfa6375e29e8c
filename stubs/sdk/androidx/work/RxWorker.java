// Stand-in for androidx.work:work-rxjava2 RxWorker (its only served version needs a newer work-runtime): runs createWork() on the worker's background executor and completes startWork()'s future with its result.
package androidx.work;

import android.content.Context;

import androidx.work.impl.utils.futures.SettableFuture;

import com.google.common.util.concurrent.ListenableFuture;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public abstract class RxWorker extends ListenableWorker {

    private Disposable disposable;

    public RxWorker(Context appContext, WorkerParameters workerParams) {
        super(appContext, workerParams);
    }

    public abstract Single<Result> createWork();

    @Override
    public ListenableFuture<Result> startWork() {
        final SettableFuture<Result> future = SettableFuture.create();
        // The scheduler is fixed to the background executor here, whereas the library's RxWorker
        // takes it from an overridable getBackgroundScheduler() and also disposes the subscription
        // when the returned future is cancelled.
        createWork()
                .subscribeOn(Schedulers.from(getBackgroundExecutor()))
                .subscribe(new SingleObserver<Result>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        disposable = d;
                    }

                    @Override
                    public void onSuccess(Result result) {
                        future.set(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        future.setException(e);
                    }
                });
        return future;
    }

    @Override
    public void onStopped() {
        Disposable d = disposable;
        if (d != null) {
            d.dispose();
        }
    }
}
