/*
 * The component interface the data-binding compiler normally generates in the app. No layout here
 * uses an instance binding adapter, so it declares no getters.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
