package bridge;

import app.elvevia.ObdPollLoop;

import com.renrira.revwatch.ObdBridgeService;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

/**
 * The coroutine body the service launches: its poll loop, run until the job is cancelled.
 */
public final class BridgeLoop implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {

    public final ObdBridgeService service;

    public BridgeLoop(ObdBridgeService service) {
        this.service = service;
    }

    @Override
    public Object invoke(CoroutineScope scope, Continuation<? super Unit> continuation) {
        return new ObdPollLoop(service).loop(scope, continuation);
    }
}
