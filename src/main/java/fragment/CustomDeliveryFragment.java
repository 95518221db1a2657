package fragment;

import androidx.fragment.app.Fragment;

/**
 * The delivery-area step of checkout. CustomDeliveryValidationTask logs under this class's name;
 * the delivery address form itself lives in CheckoutAdditionalInfoDeliveryFragment.
 */
@Deprecated
public class CustomDeliveryFragment extends Fragment {
}
