package app.tasks;

import android.net.DnsResolver;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;

/**
 * Collects the IPv4 answers of a DNS query into a shared list, then releases the waiting thread
 * through the latch.
 */
public final class DnsAnswerCallback implements DnsResolver.Callback {

    public final CountDownLatch latch;

    public final List addresses;

    public final BooleanRef errorRef;

    public DnsAnswerCallback(CountDownLatch countDownLatch, ArrayList arrayList, BooleanRef booleanRef) {
        this.latch = countDownLatch;
        this.addresses = arrayList;
        this.errorRef = booleanRef;
    }

    @Override
    public final void onAnswer(Object obj, int rcode) {
        List otvet = (List) obj;
        Intrinsics.checkNotNullParameter(otvet, "otvet");
        Iterable iterable = otvet;
        ArrayList destinationCollection = new ArrayList();
        // Answers that are not Inet4Address, such as IPv6, are dropped.
        for (Object element : iterable) {
            if (element instanceof Inet4Address) {
                destinationCollection.add(element);
            }
        }
        List list = this.addresses;
        Iterator it = destinationCollection.iterator();
        while (it.hasNext()) {
            Inet4Address inet4Address = (Inet4Address) it.next();
            String hostAddress = inet4Address.getHostAddress();
            // A null host address is stored as an empty string, so the list never holds null.
            if (hostAddress == null) {
                hostAddress = "";
            }
            list.add(hostAddress);
        }
        // Counted down on every answer, including an empty one.
        this.latch.countDown();
    }

    @Override
    public final void onError(DnsResolver.DnsException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // Error code 1 leaves the flag false; any other code sets it. The latch is released either
        // way.
        this.errorRef.element = e.code != 1;
        this.latch.countDown();
    }
}
