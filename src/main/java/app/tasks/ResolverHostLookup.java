/*
 * Checks whether DNS answers seen through the device's VPN are genuine. It resolves a fixed probe
 * host on the first network with VPN transport and sorts the outcome into one of four ChoiceKind
 * values. All work happens in a single invokeSuspend step: find the network, then query it with
 * DnsResolver on Android 10 and later or with Network.getAllByName before that, then classify the
 * list of address strings. DnsAnswerCallback shares the answer list, a failure flag and a latch
 * with this method, which waits on the latch.
 */
package app.tasks;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DnsResolver;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import ru.taltara.app.MainActivity;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Ref;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;
import kotlin.ResultKt;
import kotlin.jvm.internal.Intrinsics;

/** Resolves the probe host through the VPN network and classifies the DNS answer. */
public final class ResolverHostLookup extends SuspendLambda implements Function2<Object, Object, Object> {
   public final MainActivity activity;

   public ResolverHostLookup(MainActivity activity, Continuation completion) {
      super(2, completion);
      this.activity = activity;
   }

   @Override
   public final Continuation create(Object scope, Continuation completion) {
      return new ResolverHostLookup(this.activity, completion);
   }

   @Override
   public final Object invoke(Object scope, Object completion) {
      return ((ResolverHostLookup) this.create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
   }

   @Override
   public final Object invokeSuspend(Object result) {
      try {
         ResultKt.throwOnFailure(result);
         Context context = this.activity;
         Object systemService = context.getSystemService(Context.CONNECTIVITY_SERVICE);
         ConnectivityManager manager = null;
         // A missing or unexpected system service leaves manager null, which ends up the same as
         // having no VPN network.
         if (systemService instanceof ConnectivityManager) {
            manager = (ConnectivityManager) systemService;
         }

         Network vpnNetwork;
         // Breaking out of this labelled block keeps the matching network. Falling through after
         // the loop, or having no manager, sets vpnNetwork to null. Only the first VPN network in
         // getAllNetworks order is used.
         search: {
            if (manager != null) {
               Network[] networks = manager.getAllNetworks();
               int count = networks.length;

               for (int index = 0; index < count; ++index) {
                  vpnNetwork = networks[index];
                  NetworkCapabilities capabilities = manager.getNetworkCapabilities(vpnNetwork);
                  if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                     break search;
                  }
               }
            }

            vpnNetwork = null;
         }

         // stays null when no answer could be obtained
         List addresses = null;
         if (vpnNetwork != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
               ArrayList<String> answers = new ArrayList<>();
               CountDownLatch latch = new CountDownLatch(1);
               Ref.BooleanRef failed = new Ref.BooleanRef();
               // Runs the callback directly on whichever thread delivers it, with no extra
               // hand-off before answers reach the list.
               Executor executor = Runnable::run;
               // The cancellation signal is null, so the query cannot be cancelled from here; the
               // latch wait below is its only time bound.
               DnsResolver.getInstance().query(vpnNetwork, "probe.example", DnsResolver.FLAG_EMPTY, executor, null, new DnsAnswerCallback(latch, answers, failed));
               // Answers are used when the latch fires within 5 seconds and either no failure was
               // flagged or some answers arrived anyway. A timeout, or a failure with nothing
               // collected, leaves addresses null. Empty strings are dropped from the kept list.
               if (latch.await(5000L, TimeUnit.MILLISECONDS) && (!failed.element || !answers.isEmpty())) {
                  ArrayList<String> filtered = new ArrayList<>();
                  addresses = filtered;
                  for (String answer : answers) {
                     if (answer.length() > 0) {
                        filtered.add(answer);
                     }
                  }
               }
            } else {
               try {
                  InetAddress[] resolved = vpnNetwork.getAllByName("probe.example");
                  // A null result from the network-bound lookup falls back to the process-wide
                  // InetAddress resolver.
                  if (resolved == null) {
                     resolved = InetAddress.getAllByName("probe.example");
                  }

                  Intrinsics.checkNotNull(resolved);
                  // Only IPv4 addresses are kept, in text form, so an answer holding only IPv6
                  // addresses yields an empty list.
                  ArrayList<Inet4Address> ipv4Addresses = new ArrayList<>();
                  for (InetAddress address : resolved) {
                     if (address instanceof Inet4Address) {
                        ipv4Addresses.add((Inet4Address) address);
                     }
                  }

                  ArrayList<String> hostAddresses = new ArrayList<>();
                  for (Inet4Address address : ipv4Addresses) {
                     String hostAddress = address.getHostAddress();
                     if (hostAddress != null) {
                        hostAddresses.add(hostAddress);
                     }
                  }

                  addresses = hostAddresses;
               } catch (UnknownHostException e) {
                  // A host that does not resolve counts as an empty answer, not as an unknown one.
                  addresses = EmptyList.INSTANCE;
               } catch (Exception e) {
                  // any other failure leaves the answer unknown
               }
            }
         }

         return addresses == null ? ChoiceKind.MOLCHIT : (addresses.isEmpty() ? ChoiceKind.MIMO : (addresses.contains("198.51.100.77") ? ChoiceKind.CHESTNO : ChoiceKind.PODMENA));
      } catch (Throwable thrown) {
         // Every throwable from the body, including a failure rethrown by throwOnFailure, leaves
         // through sneakyThrow as the same object.
         throw sneakyThrow(thrown);
      }
   }

   // Rethrows checked exceptions (such as InterruptedException) unchanged.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased at runtime, so the original throwable is thrown as is. The
      // RuntimeException return type exists only so callers can write throw in front of the call.
      throw (T) thrown;
   }
}
