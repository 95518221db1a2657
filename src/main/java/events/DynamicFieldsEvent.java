package events;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * EventBus event: the UI type of each mandatory dynamic field on the checkout notes, keyed by the
 * field's view id (as text). Posted by the notes fragments whenever the fields are laid out; the
 * checkout screen keeps the last one to check the fields before placing the order.
 */
@Getter
@AllArgsConstructor
public class DynamicFieldsEvent {
    private Map<String, String> fieldTypes;
}
