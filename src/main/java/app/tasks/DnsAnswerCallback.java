/*
 * Collects a DNS lookup's outcome into objects the caller passes in: the addresses list, an error
 * flag and a latch. Each callback counts the latch down once, after writing its result. A thread
 * waiting on the latch therefore finds the list or the flag already filled.
 */
package app.tasks;

import android.net.DnsResolver;

import java.net.Inet4Address;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import kotlin.jvm.internal.Ref.BooleanRef;
import kotlin.jvm.internal.Intrinsics;

public final class DnsAnswerCallback implements DnsResolver.Callback {

    public final CountDownLatch latch;

    public final List addresses;

    public final BooleanRef errorRef;

    public DnsAnswerCallback(CountDownLatch latch, ArrayList addresses, BooleanRef errorRef) {
        this.latch = latch;
        this.addresses = addresses;
        this.errorRef = errorRef;
    }

    @Override
    public final void onAnswer(Object answer, int rcode) {
        List otvet = (List) answer;
        Intrinsics.checkNotNullParameter(otvet, "otvet");
        ArrayList ipv4Addresses = new ArrayList();
        // Only IPv4 answers are kept. IPv6 and other entries are dropped, and rcode is not
        // consulted.
        for (Object element : otvet) {
            if (element instanceof Inet4Address) {
                ipv4Addresses.add(element);
            }
        }
        Iterator it = ipv4Addresses.iterator();
        while (it.hasNext()) {
            Inet4Address address = (Inet4Address) it.next();
            String hostAddress = address.getHostAddress();
            if (hostAddress == null) {
                // A missing text form is stored as an empty string, so the list never holds null.
                hostAddress = "";
            }
            this.addresses.add(hostAddress);
        }
        this.latch.countDown();
    }

    @Override
    public final void onError(DnsResolver.DnsException e) {
        Intrinsics.checkNotNullParameter(e, "e");
        // Overwrites the flag: an error whose code is 1 leaves it false, and any other code sets
        // it true.
        this.errorRef.element = e.code != 1;
        this.latch.countDown();
    }
}
