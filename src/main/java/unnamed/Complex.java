package unnamed;

/**
 * An immutable complex number for the microphone FFT; every operation returns a new value.
 */
public class Complex {
    public final double re;
    public final double im;

    public Complex(double re) {
        this(re, 0);
    }

    public Complex(double re, double im) {
        this.re = re;
        this.im = im;
    }

    public Complex plus(Complex other) {
        return new Complex(re + other.re, im + other.im);
    }

    public Complex minus(Complex other) {
        return new Complex(re - other.re, im - other.im);
    }

    public Complex times(Complex other) {
        return new Complex(re * other.re - im * other.im, re * other.im + im * other.re);
    }

    /** The absolute value, rounded down. */
    public int magnitude() {
        return (int) Math.hypot(re, im);
    }

    @Override
    public String toString() {
        return re + (im < 0 ? " - " + (-im) : " + " + im) + "i";
    }
}
