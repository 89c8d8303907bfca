package com.it;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs the program against the key's stand-in (stubs/), which finds one key and refuses every
 * login, so each step behind the login is reported as failed.
 */
class ProgramTest {

	@Test
	void runsEveryStepOnceAndReportsEach() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream stdout = System.out;
		System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
		try {
			com.it.Test.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		assertEquals(List.of(
				"查找成功",
				"获取硬件ID成功",
				"3登录失败",
				"获取时间失败",
				"到期时间获取失败",
				"写入数据失败",
				"读取数据失败",
				"获取次数失败",
				"减一失败",
				"生成请求码失败",
				"注册失败",
				"注册失败"),
				out.toString(StandardCharsets.UTF_8).lines().toList());
	}
}
