package events;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * EventBus event: the values entered in the dynamic fields, keyed by field label. Posted after
 * each change with the whole map; the checkout screen replaces its copy and sends it with the
 * order.
 */
@Getter
@AllArgsConstructor
public class DynamicFieldsEvent2 {
    private Map<String, String> fieldValues;
}
