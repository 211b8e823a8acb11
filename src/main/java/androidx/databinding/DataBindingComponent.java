// Stands in for the data binding compiler's generated output: the component interface it writes
// (empty here, since the app declares no binding adapters).
package androidx.databinding;

public interface DataBindingComponent {
}
