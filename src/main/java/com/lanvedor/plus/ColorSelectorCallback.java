package com.lanvedor.plus;

public interface ColorSelectorCallback {
}
