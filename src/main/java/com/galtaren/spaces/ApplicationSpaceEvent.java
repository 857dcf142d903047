package com.galtaren.spaces;

public class ApplicationSpaceEvent {
}
