/*
 * Declares a component store in which every method has a default that forwards to another. An
 * implementation overrides one end of each chain, and the remaining methods route to it. Reads,
 * saves and removals each form their own chain, and getAll sits on top of getAllComponents.
 */
package com.ximalaya.ting.android.hybridview.cache;

import com.ximalaya.ting.android.hybridview.cache.store.ComponentSaveException;
import com.ximalaya.ting.android.hybridview.component.Component;

import java.util.List;

/**
 * A store of {@link Component}s. The stores are written in two shapes (getComponent/saveComponent
 * and findComponent/addComponent); each method of one shape answers through its counterpart in
 * the other, so a store implements one shape and is reachable through both.
 */
public interface ComponentRepository {

    default Component getComponent(String id) {
        return findComponent(id);
    }

    default List<Component> getAllComponents() {
        return getComponents();
    }

    default List<Component> getAll() {
        return getAllComponents();
    }

    default boolean saveComponent(Component component) throws ComponentSaveException {
        return addComponent(component);
    }

    /**
     * Catches any Exception, ComponentSaveException included, and answers false. addComponent goes
     * through here, so callers of addComponent never see a save exception.
     */
    default boolean saveComponentQuietly(Component component) {
        try {
            return saveComponent(component);
        } catch (Exception e) {
            return false;
        }
    }

    default boolean removeComponent(String id) {
        return removeComponentByName(id);
    }

    default Component findComponent(String id) {
        return getComponent(id);
    }

    default List<Component> getComponents() {
        return getAllComponents();
    }

    default boolean addComponent(Component component) {
        return saveComponentQuietly(component);
    }

    /**
     * A null component answers false without reaching the store; otherwise removal goes by its id
     * field.
     */
    default boolean removeComponent(Component component) {
        return component != null && removeComponent(component.id);
    }

    default boolean removeComponentByName(String id) {
        return removeComponent(id);
    }
}
