package com.lanrelia.verse.componentmanager.event

/**
 * A handler of component events, registered in ComponentEventRegistry.
 */
interface IComponentEvent
