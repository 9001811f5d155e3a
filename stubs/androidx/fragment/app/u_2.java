package androidx.fragment.app;

/** Stand-in for an AndroidX fragment internal that DispatchTask case 4 hands to Registry.deliver. */
public class u_2 {
}
