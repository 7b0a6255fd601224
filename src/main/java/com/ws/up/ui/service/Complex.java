/*
 * Arithmetic on complex numbers: each operation returns a new object and leaves both operands
 * unchanged, and the no-argument constructor gives 0 + 0i.
 */
package com.ws.up.ui.service;

/**
 * A complex number for the FFT.
 */
public class Complex {
    public double re;
    public double im;

    public Complex() {
    }

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public Complex plus(Complex b) {
        return new Complex(re + b.re, im + b.im);
    }

    public Complex minus(Complex b) {
        return new Complex(re - b.re, im - b.im);
    }

    public Complex multiply(Complex b) {
        // (a+bi)(c+di) = (ac−bd) + (ad+bc)i; for example, (1+2i)(3+4i) = −5 + 10i.
        return new Complex(re * b.re - im * b.im, re * b.im + im * b.re);
    }

    public double abs() {
        // hypot gives sqrt(re² + im²) without overflow in the squares; 3+4i gives 5.
        return Math.hypot(re, im);
    }
}
