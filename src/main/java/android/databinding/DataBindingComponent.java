package android.databinding;

/**
 * Generated in a normal build. No layout uses binding adapters of its own, so it has no members.
 */
public interface DataBindingComponent {
}
