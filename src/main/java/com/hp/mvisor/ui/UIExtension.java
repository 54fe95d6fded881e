package com.hp.mvisor.ui;

import com.hp.sdn.ui.misc.SelfRegisteringUIExtension;

import org.apache.felix.scr.annotations.Component;

/**
 * Extension for the web component of the MV controller
 */
@Component
public class UIExtension extends SelfRegisteringUIExtension {

    /**
     * Public no-argument constructor, so SCR can create the component.
     */
    public UIExtension() {
        super("mvisor", "com/hp/mvisor/ui", UIExtension.class);
    }
}
