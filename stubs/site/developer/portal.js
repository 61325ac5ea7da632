// Stand-in for the developer portal under test, written from DeveloperUI and DeveloperPage: it adds
// the header, the account nav, the login window, the language selector and the footer to each page.
// The login is kept in sessionStorage, so it lasts while the browser tab goes from page to page.
// Served by scripts/hosts.sh; not the real portal.
var NAV = [['get-started', 'Get started'], ['documentation', 'Documentation'], ['gallery', 'Gallery'],
	['blog', 'Blog'], ['forum', 'Forum'], ['dev-center', 'Dev center']];

function renderAccount() {
	var account = document.querySelector('.account-nav');
	var user = sessionStorage.getItem('user');
	account.innerHTML = user ? '<span>Welcome, ' + user + '</span> <a class="logout" href="#">Log out</a>'
		: '<a class="login" href="#">Log in</a>';
	account.querySelector('a').onclick = function () {
		if (user) {
			sessionStorage.removeItem('user');
			renderAccount();
		} else {
			document.getElementById('login-window').style.display = 'block';
		}
		return false;
	};
}

var header = document.createElement('div');
header.id = 'header';
header.innerHTML = '<ul>' + NAV.map(function (item) {
	return '<li class="' + item[0] + '"><a href="page.html?' + item[0] + '">' + item[1] + '</a></li>';
}).join('') + '</ul><div class="account-nav"></div>'
	+ '<div id="login-window" style="display:none">'
	+ '<input id="signin_company" placeholder="Company"> <input id="signin_username" placeholder="Username"> '
	+ '<input id="signin_password" type="password" placeholder="Password"> '
	+ '<button id="login-button" type="button">Sign in</button> <span id="login-message"></span></div>';
document.body.insertBefore(header, document.body.firstChild);

var footer = document.createElement('div');
footer.id = 'footer';
footer.innerHTML = '<div class="selector"><select><option>English</option><option>Deutsch</option></select></div>'
	+ '<p>Developer portal stand-in</p>';
document.body.appendChild(footer);

renderAccount();
document.getElementById('login-button').onclick = function () {
	var company = document.getElementById('signin_company').value;
	var username = document.getElementById('signin_username').value;
	if (!company || !username || !document.getElementById('signin_password').value) {
		document.getElementById('login-message').textContent = 'Please fill in every field.';
		return;
	}
	sessionStorage.setItem('user', username + ' (' + company + ')');
	document.getElementById('login-window').style.display = 'none';
	renderAccount();
};

var page = location.search.substring(1);
NAV.forEach(function (item) {
	if (item[0] === page) {
		document.querySelector('h1').textContent = item[1];
	}
});
