/*
 * Stand-in for com.artifex.mupdfdemo.FilePicker (MuPDF Android demo), which no registry serves.
 * The app uses it only as a type: a host implements FilePickerSupport so the reader could ask it
 * to pick a file. This stand-in never asks.
 */
package com.artifex.mupdfdemo;

public class FilePicker {

    public interface FilePickerSupport {
        void performPickFor(FilePicker picker);
    }
}
