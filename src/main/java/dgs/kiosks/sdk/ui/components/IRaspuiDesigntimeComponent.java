package dgs.kiosks.sdk.ui.components;

/**
 * Components that look and behave differently at design time and at runtime.
 * useInRuntime switches a component to its runtime behaviour.
 */
public interface IRaspuiDesigntimeComponent {
    /**
     * The implementations here turn a repeated call into a no-op.
     */
    public void useInRuntime();
}
