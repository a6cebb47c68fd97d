public class MathTwistLib {

	public static int abs(int a) {
		return a < 0 ? -a : a;
	}
}
